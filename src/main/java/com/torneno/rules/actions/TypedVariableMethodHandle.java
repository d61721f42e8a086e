package com.torneno.rules.actions;

import com.torneno.services.ServiceContext;

/**
 * Manages the retrieval of service context typed variables to be passed into the backing rules
 */
public interface TypedVariableMethodHandle {
  /**
   * Converts a UI input into a typed object.
   * 
   * @param uiInput The UI input value.
   * @param type The type id of the value
   * @param detailType An optional record type id of the value
   * @param serviceContext The service context used on which we will get the typed object.
   * @param view The view we're pulling data for
   * @return the typed object for the given input
   */
  Object getTypedObjectFromUiInput(String uiInput, Long type, Long detailType, ServiceContext serviceContext, TypedVariableView view);

  /**
   * Converts UI inputs into typed objects.
   * 
   * @param uiInputs The UI input values.
   * @param type The type id of the values
   * @param detailTypes The record type ids for the inputs
   * @param serviceContext The service context used on which we will get the typed objects.
   * @param view The view we're pulling data for
   * @return the typed objects for the given inputs
   */
  Object[] getTypedObjectsFromUiInput(String[] uiInputs, Long type, int[] detailTypes, ServiceContext serviceContext, TypedVariableView view);
}
