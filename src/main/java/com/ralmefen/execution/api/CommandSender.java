/*
 * The HTTP client that the request handlers send their commands through: a HttpClient bound to
 * one Home Center, so every handler built with a CommandSender reaches the same controller.
 */
package com.ralmefen.execution.api;

import com.ralmefen.network.http.HttpClient;

public abstract class CommandSender extends HttpClient {
}
