/*
 * Holds the tournament settings file name, the one setting the application loads from and saves to
 * settings.xml.
 */
package ebs;

/** used for serialization */
public class LocalData {
	private String tournamentSettingsFileName;

	public String getTournamentSettingsFileName() {
		return tournamentSettingsFileName;
	}

	public void setTournamentSettingsFileName(String tournamentSettingsFileName) {
		this.tournamentSettingsFileName = tournamentSettingsFileName;
	}
}
