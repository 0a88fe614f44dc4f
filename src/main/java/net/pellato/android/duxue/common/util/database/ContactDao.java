/*
 * Saves a Contact through ORMLite while keeping what is already stored locally. It first looks for
 * the stored row of the same contact, copies its _id so createOrUpdate updates that row instead of
 * adding another, and carries over the at-me flag and draft. Type 3 contacts with no match and no
 * positive id get a fresh negative id.
 */
package net.pellato.android.duxue.common.util.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.entity.bean.Contact;

public class ContactDao {
    private static final String TAG = ContactDao.class.getSimpleName();

    /**
     * 保存contact
     */
    public static void saveContact(Contact contact) {
        LogUtil.error(TAG, "add: id: " + contact.getId());
        try {
            final Dao<Contact, Integer> dao = DatabaseHelper.getInstance()
                    .getDao(Contact.class);

            // Type 3 rows are matched by current user and room_uuid. All other rows are matched by
            // current user, class_id and contact_id.
            if (contact.getType() == 3) {
                //如果是班级群组,根据当前userId和班级uuid查找对应的班级
                QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
                builder.where()
                        .eq("current_user_id", contact.getCurrentUserId())
                        .and()
                        .eq("room_uuid", contact.getRoomUuid());

                Contact record = builder.queryForFirst();
                if (record != null) {
                    //如果已经存在
                    contact.set_id(record.get_id());
                    if (contact.getId() > 0 && record.getId() <= 0) {
                        //如果待更新的被接口实际上是正式班级,而本地是临时班级,需要先更新ID
                        dao.updateId(record, contact.get_id());
                    }

                    // Copied from the stored row so createOrUpdate keeps the local at-me flag,
                    // draft and time instead of writing whatever the incoming object holds.
                    contact.setNewAtMe(record.isNewAtMe());
                    contact.setDraft(record.getDraft());
                    contact.setDateTime(record.getDateTime());
                } else {
                    //如果不存在并且是临时实体班级,需要重新设置id
                    if (contact.getId() <= 0) {
                        //当前最小的负值
                        QueryBuilder<Contact, Integer> gbuilder = dao.queryBuilder();
                        // Ascending order on contact_id, restricted to negative ids, puts the most
                        // negative id first. Example: stored ids -1, -2 and -3 give lowest -3, so
                        // the new contact gets -4; with no negative ids the first temporary
                        // contact gets -1.
                        gbuilder.orderBy("contact_id", true)
                                .where()
                                .eq("current_user_id", contact.getCurrentUserId())
                                .and()
                                .lt("contact_id", 0);
                        Contact lowest = gbuilder.queryForFirst();
                        if (lowest != null) {
                            contact.setId(lowest.getId() - 1);
                        } else {
                            contact.setId(-1);
                        }
                    }

                }

            } else {
                //如果不是群组,直接保存，但需要刷新未读状态和草稿
                QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
                builder.where()
                        .eq("current_user_id", contact.getCurrentUserId())
                        .and()
                        .eq("class_id", contact.getClassId())
                        .and()
                        .eq("contact_id", contact.getId());

                Contact record = builder.queryForFirst();
                // For these rows the stored dateTime is not copied, so the incoming contact's time
                // is the one written.
                if (record != null) {
                    contact.set_id(record.get_id());
                    contact.setNewAtMe(record.isNewAtMe());
                    contact.setDraft(record.getDraft());
                }
            }
            // When _id was copied from a match this updates that row; otherwise ORMLite decides by
            // the contact's own _id, inserting a new row when it is unset.
            dao.createOrUpdate(contact);
        } catch (SQLException e) {
            LogUtil.error(TAG, "add()", e);
        }
    }
}
