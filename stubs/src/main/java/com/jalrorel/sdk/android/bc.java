package com.jalrorel.sdk.android;

public class bc {
}
