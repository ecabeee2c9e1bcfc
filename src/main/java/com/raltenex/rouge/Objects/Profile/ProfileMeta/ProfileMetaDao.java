/*
 * Declares one query that returns ProfileWithMetas results.
 */
package com.raltenex.rouge.Objects.Profile.ProfileMeta;

import com.raltenex.rouge.Objects.ProfileWithMetas;

import java.util.List;

public interface ProfileMetaDao {

    public List<ProfileWithMetas> getProfilesWithMeta();

}
