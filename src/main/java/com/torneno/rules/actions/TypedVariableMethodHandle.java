package com.torneno.rules.actions;

import com.torneno.services.ServiceContext;

/**
 * Manages the retrieval of service context typed variables to be passed into the backing rules
 */
public interface TypedVariableMethodHandle {
  /**
   * Converts a UI input into a typed object.
   * 
   * @param u The UI input value.
   * @param ruleInputId The rule input id
   * @param outerRecordVariableId An optional id of an outer record variable
   * @param serviceContext The service context used on which we will get the typed object.
   * @param view The view we're pulling data for
   * @return the typed object for the given input
   */
  Object getTypedObjectFromUiInput(String u, Long ruleInputId, Long outerRecordVariableId, ServiceContext serviceContext, TypedVariableView view);

  /**
   * Converts UI inputs into typed objects.
   * 
   * @param u The UI input values.
   * @param ruleInputId The rule input id
   * @param recordToRecordTypeId The record type ids for the inputs
   * @param serviceContext The service context used on which we will get the typed objects.
   * @param view The view we're pulling data for
   * @return the typed objects for the given inputs
   */
  Object[] getTypedObjectsFromUiInput(String[] u, Long ruleInputId, int[] recordToRecordTypeId, ServiceContext serviceContext, TypedVariableView view);
}
