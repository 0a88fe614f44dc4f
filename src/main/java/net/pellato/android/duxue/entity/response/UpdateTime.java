package net.pellato.android.duxue.entity.response;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 增量更新时间表：每个缓存键对应的最后 update_time。
 */
@DatabaseTable
public class UpdateTime {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "key")
    private String key;

    @DatabaseField(columnName = "update_time")
    private long updateTime;
}
