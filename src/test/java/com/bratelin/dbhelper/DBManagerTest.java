/*
 * Tests DBManager's local store under Robolectric. Each test sets DBManager.mObj to null so
 * getInstance builds a fresh manager, inserts through the async methods, then polls up to 500
 * times at 10 ms (about 5 s) until the write shows. The first test checks that a table is keyed by
 * id and kind, with bTable false found as kind 1 and true as kind 2. The second checks that a
 * company's rights string is stored in its own column and read back.
 */
package com.bratelin.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratelin.model.dao.CompanyDao;
import com.bratelin.model2.Company;
import com.bratelin.model2.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /**
     * Space id 4 is fixed so the test can check that it survives the replacement.
     */
    private static Table table(int tableId, boolean bTable, String name) {
        Table table = new Table();
        table.setTableId(tableId);
        table.setBTable(bTable);
        table.setName(name);
        table.setSpaceId(4);
        return table;
    }

    @Test
    public void aTableIsOneRowPerIdAndKindAndComesBackWhole() throws Exception {
        DBManager.mObj = null;
        DBManager db = DBManager.getInstance();
        db.asyncInsertApp(Arrays.asList(table(7, false, "Old"), table(7, true, "BI")));
        // The loop exits quietly on timeout, so a write that never lands fails at the assertions.
        for (int i = 0; i < 500 && db.queryAppById(7, 2) == null; i++) {
            Thread.sleep(10);
        }
        db.asyncInsertApp(Arrays.asList(table(7, false, "New")));
        for (int i = 0; i < 500 && !"New".equals(db.queryAppById(7, 1).getName()); i++) {
            Thread.sleep(10);
        }

        // Two rows: the second insert of id 7, kind 1 replaced the first rather than adding a row.
        assertEquals(2, db.getNewDaoSession().getAppDao().count());
        Table stored = db.queryAppById(7, 1);
        assertEquals("New", stored.getName());
        assertEquals(4, stored.getSpaceId());
        assertEquals("BI", db.queryAppById(7, 2).getName());
        assertNull(db.queryAppById(8, 1));
    }

    @Test
    public void aCompanysRightsAreFoundByTheirOwnColumn() throws Exception {
        DBManager.mObj = null;
        DBManager db = DBManager.getInstance();
        db.asyncInsertCompanyList(Arrays.asList(new Company(null, 3, "Acme", null, 0, null, null, null, 0, null, null,
                "{\"x\":1}", null, null, null, null, "[\"manage\"]", 0)));
        for (int i = 0; i < 500 && db.getNewDaoSession().getCompanyDao().count() == 0; i++) {
            Thread.sleep(10);
        }

        assertEquals(1, db.getNewDaoSession().getCompanyDao().queryBuilder()
                .where(CompanyDao.Properties.rights_string.eq("[\"manage\"]")).count());
        // Clearing the session drops cached entities, so loadAll reads the value from the
        // database.
        db.getNewDaoSession().clear();
        assertEquals("[\"manage\"]", db.getNewDaoSession().getCompanyDao().loadAll().get(0).getRights_String());
    }
}
