package com.jalrorel.game.scrubs.lite;

interface ImageSource {
}
