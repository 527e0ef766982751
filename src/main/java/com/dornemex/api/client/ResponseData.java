/*
 * Deprecated serializable contract for a response that fills itself from JSON text through
 * toObjectFromJson. It then exposes a status flag, message, code and a typed result. The KEY_
 * constants name the JSON fields involved.
 */
package com.dornemex.api.client;

import java.io.Serializable;

@Deprecated
public interface ResponseData<T> extends Serializable {

    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";
    public static final String KEY_DATAS = "datas";
    public static final String KEY_ENCRYPT = "tmp";
    public static final String KEY_RESULT_LENGTH = "len";
    /**
     * Same text as KEY_RESULT, so both constants name one JSON field.
     */
    public static final String KEY_SINGLE_RESULT = "result";

    public boolean getStatus();

    public String getMessage();

    public String getCode();

    public void toObjectFromJson(String jsonObject);

    public T getResultData();

}
