// Stand-in for the Cloudmobi SDK: the ad callbacks (obfuscated names): a loaded, c failed, e and g
// closed, f clicked.
package com.pridefen.ads.core;

import com.pridefen.ads.vo.AdsNativeVO;

public interface b {
    void a(CTNative ad);

    void a(AdsNativeVO vo);

    void b(CTNative ad);

    void c(CTNative ad);

    void d(CTNative ad);

    void e(CTNative ad);

    void f(CTNative ad);

    void g(CTNative ad);
}
