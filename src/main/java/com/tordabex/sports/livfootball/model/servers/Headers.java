package com.tordabex.sports.livfootball.model.servers;

import androidx.annotation.Keep;

/**
 * Gson model of one entry of a server's "headers" list; nothing reads its fields yet.
 */
@Keep
public class Headers {
}
