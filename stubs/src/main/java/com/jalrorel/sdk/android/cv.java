package com.jalrorel.sdk.android;

public class cv {
}
