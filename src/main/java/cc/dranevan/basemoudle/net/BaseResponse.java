/*
 * Same envelope shape as ApiResult: a numeric code, a message and a typed data payload, filled by
 * Gson.
 */
package cc.dranevan.basemoudle.net;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName( "data" ) private T data;

    public T getData() {
        return data;
    }

    public void setData( T data ) {
        this.data = data;
    }

    /**
     * Read from the key code; -1 remains when it is absent.
     */
    private int code = -1;

    public void setCode( int code ) {
        this.code = code;
    }

    @SerializedName( "message" ) private String message;

    public void setMessage( String message ) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
