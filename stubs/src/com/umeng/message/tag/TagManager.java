// Stand-in for the Umeng push SDK's tag manager (see PushAgent): it keeps the tags on this device.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    private final Set<String> tags = new LinkedHashSet<>();

    public synchronized void update(TCallBack callBack, String... newTags) {
        tags.clear();
        tags.addAll(Arrays.asList(newTags));
        // Calls back at once on this thread; the Umeng SDK answers after a server call.
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }

    public synchronized void reset(TCallBack callBack) {
        tags.clear();
        callBack.onMessage(true, new ITagManager.Result("ok"));
    }

    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }
}
