package com.priberix.bee.model;

/**
 * App-side base of models: Serializable with toJson().
 */
public class BaseModel extends com.priberix.common.api.base.BaseModel {
}
