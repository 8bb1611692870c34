package com.ixlevan.module.keepalive;

public final class R
{
    private R(){}
}
