package com.jalrorel.game.scrubs.lite;

class MenuButton {
}
