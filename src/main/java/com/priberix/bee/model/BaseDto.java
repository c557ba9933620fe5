package com.priberix.bee.model;

/**
 * Base of server responses; also the type for answers whose data is not read.
 */
public class BaseDto extends BaseModel {
}
