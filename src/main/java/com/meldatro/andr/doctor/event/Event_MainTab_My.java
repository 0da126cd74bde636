/*
 * Declares a class with no members besides the implicit default constructor.
 */
package com.meldatro.andr.doctor.event;

public class Event_MainTab_My {
}
