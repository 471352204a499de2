/*
 * Generic response envelope that Gson fills from the JSON keys code, message and data.
 */
package cc.dranevan.basemoudle.net;

import com.google.gson.annotations.SerializedName;

public class ApiResult<T> {
    /**
     * Stays -1 when the JSON has no code key, since Gson keeps the initializer's value.
     */
    @SerializedName("code")
    private int code = -1;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }


}
