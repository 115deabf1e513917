package cn.soldalix.groups.e.request.invite;

import java.util.ArrayList;

/**
 * Request body that carries the people to add to the user's contacts.
 */
public class AddPersonsRequest {

    private ArrayList<UserProfile> persons;

    public void setPersons(ArrayList<UserProfile> persons) {
        this.persons = persons;
    }
}
