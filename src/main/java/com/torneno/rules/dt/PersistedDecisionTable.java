/*
 * Saves a decision table through the content service and turns the service's failures into the
 * persisted exception family. A first save creates the content and stores the returned id on the
 * table; later saves add a version, both asking for a name unique within the type.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

/**
 * Implementation of Persisted to deal with DecisionTable
 */
public class PersistedDecisionTable implements Persisted<DecisionTable> {
  private final DecisionTableImpl dt;
  private final ContentService cs;

  public PersistedDecisionTable(DecisionTableImpl dt, ContentService cs) {
    this.dt = dt;
    this.cs = cs;
  
  }
  
  @Override
  public DecisionTable get() {
    return dt;
  }

  @Override
  public void save() throws PersistedException {
    try{
      // A null id marks a table never stored; once the id is set, further saves go to the version
      // branch.
      if (dt.getId() == null) {
        dt.setId(cs.create(dt, ContentConstants.UNIQUE_FOR_TYPE));
      } else {
        cs.createVersion(dt, ContentConstants.UNIQUE_FOR_TYPE);
      }
      
    } catch(PrivilegeException e) {
      throw new AccessForbiddenException(this, e);
      
    } catch(InvalidContentException e) {
      throw new PersistedNotFoundException(this, e);
      
    } catch(InsufficientNameUniquenessException e) {           
      // Carries the table name as the message argument.
      AppianRuntimeException cause = new AppianRuntimeException(ErrorCode.DECISION_TABLE_DUPLICATED_DECISION_TABLE_NAME, new Object[]{get().getName()});
      throw new NameUniquenessException(this, cause);
      
    } catch(Exception e) {      
      // Any other exception, runtime ones included, becomes the general persisted failure.
      throw new PersistedException(this, e);
    
    }
  }

}
