/*
 * Groups the callback shapes through which control events report their outcome: a boolean, a
 * boolean with the affected control, a three-way ActionEvent, or a dialog answer as used by
 * DefaultEventHandler.
 */
package com.renmeza.model_v2.controls.events;

import com.renmeza.model_v2.controls.dynamic.IDynamicControl;

public class EventResultHandlers {

	public interface EventResultHandler {		
		public void eventExecutedResult(boolean result);
	}
		
	public interface EventResultHandlerSave {		
		public void eventExecutedResult(boolean result, IDynamicControl control);
	}
	
	public enum ActionEvent {
		True,
		False,
		Return
	}
	
	public interface EventResultHandlerAction {		
		public void eventExecutedResult(ActionEvent result);
	}
	
	public interface DialogResultHandler {		
		public void DialogResult(boolean result);
	}	
}
