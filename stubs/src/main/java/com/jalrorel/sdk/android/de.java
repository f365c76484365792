// Stand-in for the maker's SDK: its checked exception
package com.jalrorel.sdk.android;

public class de extends Exception {
}
