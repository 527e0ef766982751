/*
 * Deprecated ResponseData that keeps the raw response text as its String result instead of parsing
 * it. Status starts false and code starts as "0". toObjectFromJson stores the text and marks
 * success, while message and code change only through their setters.
 */
package com.dornemex.api.client;

@Deprecated
public class TextResponse implements ResponseData<String> {

    private static final long serialVersionUID = -1715363846751085562L;

    private boolean resultStatus = false;
    private String resultMessage = null;
    private String code = "0";
    private String data;

    public void setResultStatus(boolean resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean getStatus() {
        return resultStatus;
    }

    @Override
    public String getMessage() {
        return resultMessage;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void toObjectFromJson(String jsonObject) {
        // No parsing or validation happens here, so any text, null included, becomes the result
        // and sets status true.
        data = jsonObject;
        resultStatus = true;
    }

    @Override
    public String getResultData() {
        return data;
    }

}
