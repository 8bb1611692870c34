package io.dcloud.uni_modules.wrsUtsKeepalive;

public final class R {
    private R() {
        
    }
}
