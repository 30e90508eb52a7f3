package com.hg.android;

public final class R {
}
