package com.jalrorel.sdk.android;

public interface gl {
}
