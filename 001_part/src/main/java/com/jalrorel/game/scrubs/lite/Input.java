package com.jalrorel.game.scrubs.lite;

class Input {
}
