package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Weibo SDK's static initialisers load ARM-only .so files; under Robolectric they load nothing. */
public class WeiboNativeShadows {
    @Implements(className = "com.weibo.ssosdk.WeiboSsoSdk")
    public static class SsoSdk {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    @Implements(className = "com.sina.weibo.sdk.net.HttpManager")
    public static class HttpManager {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }
}
