package cn.soldalix.groups.e.request.invite;

import java.util.ArrayList;

/**
 * Request body that carries the people to join a class.
 */
public class ClassMembersRequest {

    private ArrayList<UserProfile> persons;

    public void setPersons(ArrayList<UserProfile> persons) {
        this.persons = persons;
    }
}
