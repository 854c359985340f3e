/*
 * Title-cases the first non-space character at the start and after each run of space characters,
 * leaving all other characters as they are; for example "hi  wORLD" becomes "Hi  WORLD".
 */
package com.ralmefen.backend.helpers;

public class WordCapitalizer {
  public static String capitalizeWords(String str) {
    StringBuilder builder = new StringBuilder();
    // Starting as true capitalizes the first character.
    boolean previousSpace = true;
    for ( char ch : str.toCharArray() ) {
      boolean space = Character.isSpaceChar(ch);
      if ( space ) {
        previousSpace = true;
      }
      else if ( previousSpace ){
        ch = Character.toTitleCase(ch);
        previousSpace = false;
      }
      builder.append(ch);
    }
    return builder.toString();
  }
}
