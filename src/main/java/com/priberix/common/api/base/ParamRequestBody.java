/*
 * Turns an optional ApiParam into a POST body whose "param" field holds its JSON, or the literal
 * text "null" when there is none. If the name list is non-empty, it builds a multipart form with
 * one file part per name plus the param part; otherwise it builds a plain URL-encoded form.
 */
package com.priberix.common.api.base;

import com.priberix.common.api.ApiParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ParamRequestBody implements BodyProvider {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * names and files are parallel lists, so entry i of names is the field for entry i of files;
     * files must hold at least as many entries as names.
     */
    private final List<String> names = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private final ApiParam param;

    public ParamRequestBody(ApiParam param) {
        this.param = param;
    }

    public ParamRequestBody() {
        this(null);
    }


    @Override
    public RequestBody createBody() {
        if (!names.isEmpty()) {
            final MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // Each file part is sent as application/octet-stream, with the file's own name as the
            // part filename.
            for (int i = 0; i < names.size(); i++) {
                final File file = files.get(i);
                // Use the actual file name
                builder.addFormDataPart(names.get(i), file.getName(), RequestBody.create(OCTET_STREAM, file));
            }
            if (param != null) {
                builder.addFormDataPart("param", param.toJson());
            } else {
                builder.addFormDataPart("param", "null");
            }
            return builder.build();
        }
        if (param != null) {
            return new FormBody.Builder().add("param", param.toJson()).build();
        } else {
            return new FormBody.Builder().add("param", "null").build();
        }
    }
}
