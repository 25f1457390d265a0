/*
 * Holds a contact's display name and phone number, saved as JSON with Gson.
 */
package com.alpha.fullscreencalleridwithcallername;

public class Contact {
    public String name;
    public String phNumber;
}
