/*
 * Declares lookup, bulk insert and delete operations over stored Profile records.
 */
package com.raltenex.rouge.Objects.Profile;

import java.util.List;

public interface ProfileDao {

    List<Profile> getAll();

    List<Profile> loadAllByIds(int[] profileIds);

    Profile findBySync(int sync);

    void insertAll(Profile... profiles);

    void delete(Profile profile);
}
