package com.jalrorel.game.scrubs.lite;

class GameHelper {
}
