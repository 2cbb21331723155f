package app.hatip.core;

import base.ResultCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** WhatsApp apps a chat may be opened with (package, label); the manifest's <queries> name the same packages. */
public final class KnownMessengers {
    public static final List<ResultCode> APPS = Collections.unmodifiableList(Arrays.asList(
            new ResultCode("com.whatsapp", "WhatsApp"),
            new ResultCode("com.whatsapp.w4b", "WhatsApp Business")));

    private KnownMessengers() {
    }
}
