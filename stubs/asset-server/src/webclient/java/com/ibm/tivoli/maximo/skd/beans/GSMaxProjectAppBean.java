// Stands in for the scheduler's project app bean: the schedule of the current project, loaded once per project.
package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;

import com.ibm.tivoli.maximo.skd.max.model.Schedule;

import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

public class GSMaxProjectAppBean extends AppBean
{
    private Schedule schedule;

    public Schedule loadSchedule() throws MXException, RemoteException
    {
        String projectId = getMbo().getString("SKDPROJECTID");
        if (schedule == null || !schedule.getProjectId().equals(projectId))
            schedule = new Schedule(getMbo().getLong("SKDPROJECTID"));
        return schedule;
    }
}
