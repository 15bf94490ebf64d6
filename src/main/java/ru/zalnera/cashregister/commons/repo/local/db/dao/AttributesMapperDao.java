/*
 * Manages AttributesMapper rows keyed by Long, whose ATTRIBUTE_ID column holds a fixed kind name
 * such as ALCO_ATTRIBUTE or EGAIS_ATTRIBUTE. Each public delete method passes one such literal to
 * deleteByType, which removes every matching row. getByType and getAllAlcoAtribute read the rows
 * back, and init has to run before getInstance returns a usable object.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.AttributesMapper;

public class AttributesMapperDao extends BaseDao<AttributesMapper, Long> {

	private static AttributesMapperDao INSTANCE;

	private AttributesMapperDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, new AttributesMapper());
	}

	public static void init (@NotNull ConnectionSource connectionSource) throws SQLException {
		INSTANCE = new AttributesMapperDao(connectionSource);
	}

	public static AttributesMapperDao getInstance() {
		return INSTANCE;
	}

	@Override
	public BaseDaoImpl<AttributesMapper, Long> getDao() throws SQLException {
		return DaoManager.createDao(connectionSource, AttributesMapper.class);
	}

	public void deleteAlco (){
		deleteByType("ALCO_ATTRIBUTE");
	}

	public void deleteAlcoPercentage (){
		deleteByType("ALCO_PERCENTAGE_ATTRIBUTE");
	}

	public void deleteAlcoType(){
		deleteByType("ALCO_TYPE_ATTRIBUTE");
	}

	public void deleteEgais(){
		deleteByType("EGAIS_ATTRIBUTE");
	}

	/**
	 * Returns the first row whose ATTRIBUTE_ID equals type, or null both when there is none and
	 * when the query fails.
	 */
	public AttributesMapper getByType (String type){
		try {
			return queryBuilder().where().eq("ATTRIBUTE_ID", type).queryForFirst();
		} catch (SQLException e) {
			getLog().error("Failed to get by type {}", type, e);
			return null;
		}
	}

	/**
	 * Errors are only logged, so callers of the delete methods never learn whether any rows were
	 * removed.
	 */
	private void deleteByType (String type){
		try {
			DeleteBuilder<AttributesMapper, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("ATTRIBUTE_ID", type);
			deleteBuilder.delete();
		} catch (SQLException e) {
			getLog().error("Failed to delete by type {}", type, e);
		}
	}

	/**
	 * Fetches rows of all four alcohol-related kinds in one OR query; unlike the other lookups
	 * here, it lets SQLException reach the caller.
	 */
	public List<AttributesMapper> getAllAlcoAtribute() throws SQLException{
		return queryBuilder().where().eq("ATTRIBUTE_ID", "ALCO_ATTRIBUTE").or().
				eq("ATTRIBUTE_ID", "EGAIS_ATTRIBUTE").
				or().eq("ATTRIBUTE_ID", "ALCO_PERCENTAGE_ATTRIBUTE").
				or().eq("ATTRIBUTE_ID", "ALCO_TYPE_ATTRIBUTE").query();
	}

}
