// Stand-in for Audience Network's Ad interface (com.facebook.ads): the type listeners receive.
package com.facebook.ads;

public interface Ad {
}
