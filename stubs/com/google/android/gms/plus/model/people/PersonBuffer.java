package com.google.android.gms.plus.model.people;

import java.util.List;

/** Stand-in for a buffer of Google+ people. */
public class PersonBuffer {
    private final List<Person> mPeople;

    public PersonBuffer(List<Person> people) {
        mPeople = people;
    }

    public int getCount() {
        return mPeople.size();
    }

    public Person get(int position) {
        return mPeople.get(position);
    }

    public void close() {
    }
}
