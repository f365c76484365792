package com.jalrorel.game.scrubs.lite;

import com.jalrorel.sdk.android.ib;

// Makes an image from PNG bytes
interface ImageSource {
	ib decode(byte[] png);
}
