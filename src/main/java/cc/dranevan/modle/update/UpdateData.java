/*
 * Holds an int need flag and leaves version_info as an untyped Gson JsonObject, so its fields are
 * read by whatever code consumes it.
 */
package cc.dranevan.modle.update;

import com.google.gson.JsonObject;

public class UpdateData {

    private int need;
    private JsonObject version_info;

    public void setNeed(int need) {
        this.need = need;
    }

    public int getNeed() {
        return need;
    }

    public JsonObject getVersion_info() {
        return version_info;
    }

    public void setVersion_info(JsonObject version_info) {
        this.version_info = version_info;
    }
}
