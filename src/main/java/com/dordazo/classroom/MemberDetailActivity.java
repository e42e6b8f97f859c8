package com.dordazo.classroom;

import com.dordazo.discussionModule.MemberListActivity;

/**
 * A class's members, as opened from a pushed notification and by the class page. It is the
 * member list screen itself; MemberListAdapter calls the one-argument admin actions, which act
 * on the current class like the list's own menu does.
 */
public class MemberDetailActivity extends MemberListActivity {

    public void MakeAdmin(String memberId) {
        MakeAdmin(memberId, this);
    }

    public void RemoveAdmin(String memberId) {
        RemoveAdmin(memberId, this);
    }
}
