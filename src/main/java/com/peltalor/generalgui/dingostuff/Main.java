/*
 * Starts the application. It initialises Config, chooses between GUI and batch play and realtime
 * mode from JNLP properties and then from command-line arguments, loads a Spring context, and
 * passes the chosen mode to the "DingoApp" bean. Arguments are read after the properties, so they
 * can only switch play mode or realtime on and can replace the context file.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.PeltalorApplicationID;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.DingoApp;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class Main {

	public static void main(String[] args) throws Exception {
		Config.init(PeltalorApplicationID.DINGO, "1.0", "dingo");
		AbstractApplicationContext c = null;
		
		boolean gui = SystemPropertyReader.getJNLPProperty("PLAY")  == null;
		boolean realTime = SystemPropertyReader.getJNLPProperty("REALTIME") != null;
        //runAsServer == not present OR runAsServer==anyTHING except "false": run as server 
		boolean isDingoServer = true;
		String runAsServer = SystemPropertyReader.getJNLPProperty("runAsServer");
		if (runAsServer != null  && runAsServer.equalsIgnoreCase("false")){
			//then run as promark
			isDingoServer = false;
		}
		
		// When several arguments end in "xml", each creates a context and the last one is used.
		for(String arg:args) {
			if(arg.equals("-p")) {
				gui = false;
			} else if(arg.equals("-r")) {
				realTime = true;
			} else if(arg.endsWith("xml")) {
				c = new FileSystemXmlApplicationContext(arg);
			}
		}
		
		// The runAsServer choice only matters when no xml argument supplied a context.
		if(c == null) {
			if (isDingoServer) {
				c = new ClassPathXmlApplicationContext("/com/peltalor/generalgui/dingostuff/dingoServer.xml");
			}else {
				c = new ClassPathXmlApplicationContext("/com/peltalor/generalgui/dingostuff/dingo.xml");
			}
		}
				
		DingoApp app = (DingoApp) c.getBean("DingoApp");
		app.setRealtime(realTime);

		// The GUI is shown unless the PLAY property is set or "-p" was passed; otherwise every
		// item is played.
		if(gui) {
			app.showGUI();
		} else {
			app.playAll();
		}


    }

}
