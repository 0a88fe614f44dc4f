package net.pellato.android.duxue.module.home.leave.bean;

import java.util.List;

import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;

/**
 * The symptoms chosen in ChooseSymptomActivity, posted on EventBus. type is the "mode" the
 * chooser was opened with; symptomName is the name of the symptom group; confirm tells a
 * confirmed disease from a symptom.
 */
public class LeaveTypeBuffer {

    private int type;

    private List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;

    private String symptomName;

    private boolean confirm;

    public LeaveTypeBuffer(int type, List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes, String symptomName, boolean confirm) {
        this.type = type;
        this.leaveTypes = leaveTypes;
        this.symptomName = symptomName;
        this.confirm = confirm;
    }

    public int getType() {
        return type;
    }

    public List<StudentsShowLeaveTypeResponse.LeaveType> getLeaveTypes() {
        return leaveTypes;
    }

    public String getSymptomName() {
        return symptomName;
    }

    public boolean isConfirm() {
        return confirm;
    }
}
