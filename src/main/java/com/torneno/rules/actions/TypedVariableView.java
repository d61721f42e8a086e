package com.torneno.rules.actions;

import com.torneno.record.persistence.RecordTypeDao;

/**
 * This serves as an application facing enumeration of the view types used for data stored in typed variables.
 *
 * It effectively mirrors the data view types defined in {@link RecordTypeDao}.
 */
public enum TypedVariableView {
  TEMPLATE(RecordTypeDao.View.Template),
  FULL(RecordTypeDao.View.Full);

  /**
   * The view this typed variable view maps on to.
   */
  private final RecordTypeDao.View recordTypeDaoView;

  /**
   * Callers that need a view but specify none should use this alias of FULL. Changing it changes
   * which record type DAO view they read.
   */
  public static final TypedVariableView DEFAULT = FULL;

  TypedVariableView(RecordTypeDao.View recordTypeDaoView) {
    this.recordTypeDaoView = recordTypeDaoView;
  }

  public final RecordTypeDao.View toRecordTypeDaoView() {
    return this.recordTypeDaoView;
  }

}
