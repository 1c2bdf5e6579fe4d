/*
 * Stand-in for the crash-reporting SDK's kit (obfuscated com.b.a.a_2, kept as the app calls it),
 * handed to the bootstrap c.a.a.a.c_2.a at start. It carries nothing here.
 */
package com.b.a;

public class a_2 {
}
