package com.raltenex.rouge.Objects;

import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.Profile.ProfileMeta.ProfileMeta;

import java.util.List;

/**
 * Model of a profile with its metas
 */
public class ProfileWithMetas {

    /**
     * A profile paired with its metas; both stay null until assigned.
     */
    public Profile profile;
    public List<ProfileMeta> profileMetas;

}
