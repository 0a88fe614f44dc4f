/*
 * Owns the app's single SQLite cache database through ORMLite: getInstance builds one helper,
 * getDao hands out cached DAOs per entity class, and the framework calls onCreate or onUpgrade
 * when the database is opened. onCreate makes the five entity tables. onUpgrade walks a chain of
 * steps, each moving the schema up one version with raw ALTER TABLE statements or by clearing the
 * contact table, and it drops and recreates every table when the chain cannot reach the current
 * version. The upgrade steps obtain their DAOs through getDao, so they share the same cache.
 */
package net.pellato.android.duxue.common.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvenia.application.MyApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.response.UpdateTime;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    
    private static final String DATABASE_NAME = "DuxueCache.db"; // 数据库名称
    /**
     * Raising this makes the open helper call onUpgrade with the stored and new versions. Every
     * raise needs a matching step in the onUpgrade chain: at 13 with no step for oldVersion 12,
     * the chain stops at 12, 12 < 13 holds, and all five tables are dropped and rebuilt, losing
     * the cached data.
     */
    private static final int DATABASE_VERSION = 12; // 数据库版本

    /**
     * Created lazily by getInstance and kept for the life of the process; the constructor is
     * private, so getInstance is the only way to get a helper.
     */
    private static DatabaseHelper instance;

    /**
     * Maps an entity's simple class name to its DAO so repeated getDao calls, including those made
     * by the upgrade steps, reuse one DAO instead of asking ORMLite again.
     */
    private Map<String, Dao<?, ?>> daoCache;

    private DatabaseHelper(Context context) {
        // Null selects the default cursor factory; the name and version decide which file is
        // opened and whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        daoCache = new HashMap<>();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Uses createTableIfNotExists so it can also run after the drops in onUpgrade, or over a
        // partly built schema, without failing on tables already present. A failure is only
        // logged, so the database may open with some tables missing.
        try {
            LogUtil.info(this.getClass().getName(), "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, UpdateTime.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);
            TableUtils.createTableIfNotExists(connectionSource, Footprint.class);
        } catch (SQLException e) {
            Logger.e(e, "Can't create database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            LogUtil.info(this.getClass().getName(), "onUpgrade" + "\uff1a , oldVersion: "
                    + oldVersion + ", newVersion: " + newVersion);

            // Each step checks the version reached so far and then bumps it, so one call runs
            // every step from the stored version upward in order: stored version 9 runs the steps
            // for 9, 10 and 11 and ends at 12. Each step catches and logs its own SQLException, so
            // a failed ALTER skips the rest of that step while the chain still counts the step as
            // done.
            if (oldVersion == 1) {
                upgradeToVersion2();
                oldVersion++;
            }
            if (oldVersion == 2) {
                upgradeToVersion3();
                oldVersion++;
            }

            if (oldVersion == 3) {
                upgradeToVersion4();
                oldVersion++;
            }

            if (oldVersion == 4) {
                upgradeToVersion5();
                oldVersion++;
            }

            if (oldVersion == 5) {
                upgradeToVersion6();
                oldVersion++;
            }
            if (oldVersion == 6) {
                upgradeToVersion7(connectionSource);
                oldVersion++;
            }
            if (oldVersion == 7) {
                addSyncColumns();
                oldVersion++;
            }
            if (oldVersion == 8) {
                addDeliveryAndUuidColumns();
                oldVersion++;
            }
            if (oldVersion == 9) {
                addRoomAndStudentColumns(connectionSource);
                oldVersion++;
            }
            if (oldVersion == 10) {
                addAckAndAlbumColumns();
                oldVersion++;
            }
            if (oldVersion == 11) {
                addScopeColumns();
                oldVersion++;
            }
        } catch (SQLException e) {
            Logger.e(e, "onUpgrade");
        }

        // oldVersion now holds the version the chain reached. It stays below newVersion when no
        // step matches the stored version or when an exception escapes to the catch above. In that
        // case all five tables are dropped, with ignoreErrors true so a missing table does not
        // stop the drop, and onCreate rebuilds them empty.
        if (oldVersion < newVersion) {
            try {
                TableUtils.dropTable(connectionSource, UpdateTime.class, true);
                TableUtils.dropTable(connectionSource, ChatMessage.class, true);
                TableUtils.dropTable(connectionSource, Contact.class, true);
                TableUtils.dropTable(connectionSource, Notification.class, true);
                TableUtils.dropTable(connectionSource, Footprint.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                Logger.e(e, "onUpgrade");
            }
        }
    }

    private void upgradeToVersion2() {
        try {
            // Creates the Footprint table, then adds columns to the chat message and contact
            // tables; each ADD COLUMN leaves existing rows with NULL in the new column.
            TableUtils.createTable(connectionSource, Footprint.class);

            Dao<ChatMessage, Integer> chatMessageDao = getDao(ChatMessage.class);
            // The table name is the entity's simple class name in lower case, for example
            // ChatMessage gives chatmessage, wrapped in backquotes. It has to equal the table name
            // ORMLite uses for that entity, or the statement targets the wrong table.
            chatMessageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN body_uids VARCHAR;");
            chatMessageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_at_me SMALLINT;");

            Dao<Contact, Integer> contactDao = getDao(Contact.class);
            String tableName = Contact.class.getSimpleName().toLowerCase();
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN draft VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN new_at_me SMALLINT;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN recent_chat_message BLOB;");

            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN create_at VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN description VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN email VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN gender VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN location VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN location_id VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN qq VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN sign VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN telephone VARCHAR;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion2");
        }
    }

    private void upgradeToVersion3() {
        try {
            // A DAO here only serves to run raw SQL. The table an ALTER changes is fixed by the
            // name inside the statement, not by which entity's DAO executes it.
            Dao<ChatMessage, Integer> chatMessageDao = getDao(ChatMessage.class);
            chatMessageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN local_path VARCHAR;");

            Dao<Footprint, Integer> footprintDao = getDao(Footprint.class);
            String tableName = Footprint.class.getSimpleName().toLowerCase();
            footprintDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN is_share SMALLINT;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN short_url VARCHAR;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion3");
        }
    }

    private void upgradeToVersion4() {
        try {
            Dao<Notification, Integer> notificationDao = getDao(Notification.class);
            // relate_id is declared SMALLINT, but SQLite stores any integer written to it, since a
            // declared type only sets the column's affinity.
            notificationDao.executeRaw("ALTER TABLE `"
                    + Notification.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN relate_id SMALLINT;");

            Dao<Contact, Integer> contactDao = getDao(Contact.class);
            String tableName = Contact.class.getSimpleName().toLowerCase();
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN mother_telephone VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN father_telephone VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN address VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN company_address VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN login_name VARCHAR;");

            Dao<Footprint, Integer> footprintDao = getDao(Footprint.class);
            tableName = Footprint.class.getSimpleName().toLowerCase();
            footprintDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN is_share VARCHAR;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + tableName
                    + "` ADD COLUMN short_url VARCHAR;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion4");
        }
    }

    private void upgradeToVersion5() {
        try {
            Dao<Contact, Integer> contactDao = getDao(Contact.class);
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN uuid VARCHAR;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion5");
        }
    }

    private void upgradeToVersion6() {
        try {
            Dao<ChatMessage, Integer> chatMessageDao = getDao(ChatMessage.class);
            chatMessageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN body_uuid VARCHAR;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion6");
        }
    }

    /**
     * Contact表添加Uuid字段
     */
    private void upgradeToVersion7(ConnectionSource connectionSource) throws SQLException {
        try {
            Dao<Contact, Integer> contactDao = getDao(Contact.class);
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN uuid VARCHAR;");

            // Runs after the ALTER inside the same try, so a failed ALTER also skips the clear.
            // When it runs, every stored contact is removed, and the contact list starts empty
            // after this step.
            TableUtils.clearTable(connectionSource, Contact.class);
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion7");
        }
    }

    private void addSyncColumns() throws SQLException {
        // Runs for stored version 7 and leaves the schema at 8. Like the other steps it declares
        // SQLException but catches it inside, so nothing from here reaches onUpgrade's catch.
        try {
            Dao<Contact, Integer> contactDao = getDao(Contact.class);
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN easemob_id VARCHAR;");

            Dao<ChatMessage, Integer> messageDao = getDao(ChatMessage.class);
            messageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN body_room_uuid VARCHAR;");


            Dao<Footprint, Integer> footprintDao = getDao(Footprint.class);
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_unfinished SMALLINT;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_sync SMALLINT;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN local_attachments BLOB;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN has_local_attachments SMALLINT;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN attach_num INTEGER;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion8");
        }
    }

    private void addDeliveryAndUuidColumns() throws SQLException {
        try {
            // Runs for stored version 8: adds a uuid to footprints and delivery and ack flags to
            // chat messages. Messages stored earlier get NULL for both flags.
            Dao<Footprint, Integer> footprintDao = getDao(Footprint.class);
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN uuid VARCHAR;");

            Dao<ChatMessage, Integer> messageDao = getDao(ChatMessage.class);
            messageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_delivered SMALLINT;");
            messageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_acked SMALLINT;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion8");
        }
    }


    private void addRoomAndStudentColumns(ConnectionSource connectionSource) throws SQLException {
        try {
            // Runs for stored version 9. The contact table is cleared before its columns are
            // added, so no old row is left with NULL in room_type, student_id or the other new
            // columns.
            TableUtils.clearTable(connectionSource, Contact.class);
            Dao<Contact, Integer> contactDao = getDao(Contact.class);
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN room_type INTEGER;");
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN student_id INTEGER;");
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN student_name VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_active SMALLINT;");
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_invited SMALLINT;");
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_family SMALLINT;");
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN is_show_chat SMALLINT;");

            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN class_name VARCHAR;");
            contactDao.executeRaw("ALTER TABLE `"
                    + Contact.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN real_name VARCHAR;");

        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion8");
        }
    }

    private void addAckAndAlbumColumns() throws SQLException {
        try {
            // Runs for stored version 10, adding acked_status to chat messages and type and album
            // to footprints; rows written earlier get NULL in these columns.
            Dao<ChatMessage, Integer> messageDao = getDao(ChatMessage.class);
            messageDao.executeRaw("ALTER TABLE `"
                    + ChatMessage.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN acked_status SMALLINT;");

            Dao<Footprint, Integer> footprintDao = getDao(Footprint.class);
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN type SMALLINT;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN album BLOB;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion8");
        }
    }

    private void addScopeColumns() throws SQLException {
        try {
            // Last step in the chain: it runs for stored version 11 and ends at 12, which equals
            // DATABASE_VERSION, so the drop-and-rebuild branch does not follow.
            Dao<Footprint, Integer> footprintDao = getDao(Footprint.class);
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN scope INTEGER;");
            footprintDao.executeRaw("ALTER TABLE `"
                    + Footprint.class.getSimpleName().toLowerCase()
                    + "` ADD COLUMN student_ids VARCHAR;");
        } catch (SQLException e) {
            Logger.e(e, "upgradeToVersion8");
        }
    }


    public static synchronized DatabaseHelper getInstance() {
        // The method itself is synchronized on the class, and the inner check-lock-check repeats
        // that guard, so only the first caller builds the helper. It is built on the context that
        // MyApplication.getInstance() returns.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        Dao dao = null;
        try {
            // Cached by simple class name: the first call for Contact asks ORMLite and stores the
            // DAO under that name, and later calls return the stored DAO. The method is
            // synchronized, so two threads cannot both miss and create separate DAOs for one
            // class.
            String className = clazz.getSimpleName();

            if (daoCache.containsKey(className)) {
                dao = daoCache.get(className);
            }
            if (dao == null) {
                dao = super.getDao(clazz);
                daoCache.put(className, dao);
            }
        } catch (SQLException e) {
            // On failure the error is logged, null is returned and nothing is cached, so the next
            // call for that class tries ORMLite again. Callers receive null rather than an
            // exception.
            LogUtil.error(TAG, "getDao: " + clazz.getSimpleName(), e);
            dao = null;
        }

        return (D) dao;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daoCache.keySet()) {
            Dao<?, ?> dao = daoCache.get(key);
        }
    }
}
