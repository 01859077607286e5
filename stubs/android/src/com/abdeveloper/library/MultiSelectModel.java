// Stand-in for abdeveloper's Android-Multi-Select-Dialog, which no registry serves.
package com.abdeveloper.library;

/** One choice of a {@link MultiSelectDialog}: the id handed back when it is picked, and its name. */
public class MultiSelectModel {

    private final Integer id;
    private final String name;

    public MultiSelectModel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
