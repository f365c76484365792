package com.jalrorel.sdk.android;

public class gh {
}
