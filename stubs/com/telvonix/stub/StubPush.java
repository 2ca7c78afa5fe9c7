package com.telvonix.stub;

import android.app.Activity;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.facade.IPush;
import com.telvonix.sdk.module.TPFPush;
import com.telvonix.sdk.util.TPFArray;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Stand-in for the push service, which is not rebuilt here: it keeps the tags it is given and
 * reports the whole set through onPluginNotify as {"Tags":[..]}.
 */
public class StubPush implements IPush {

    private final Set<String> tags = new LinkedHashSet<>();

    public StubPush(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(new String[]{TPFPush.METHOD_NAME_ADD_TAGS}, methodName);
    }

    @Override
    public boolean addTags(String... newTags) {
        tags.addAll(Arrays.asList(newTags));
        TPFSdk.getInstance().onPluginNotify("{\"Tags\":" + new JSONArray(tags) + "}");
        return true;
    }
}
