/*
 * The HC's favourite colours; GetFavoriteColors answers with IndexedColors.
 */
package com.ralmefen.dispatch.requests;

public class FavoriteColorsRequest {
}
