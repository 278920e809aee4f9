/*
 * Builds an INSERT OR REPLACE statement storing the given identity hash in room_master_table.
 */
package db.binding;

public class MasterTableSql {
    public static String buildInsertMasterSql(String identityHash) {
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + identityHash + "')";
    }
}
