package br.com.jallania.vo;

/**
 * The processor's reply: the id of the event it published.
 */
public class ProcessorResponseJsonObject {

	private String eventId;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

}
