/*
 * Collects one weather report through setters and gives it back only through toString.
 */
package com.evritor.workform.data;

/**
 * 天气预报（一天的白天或夜间）
 */
public class WeatherReport {
	private String city;
	private String date;
	private String weekDay;
	private String dayOrNight;
	private String weather;
	private String temperature;
	private String windDir;
	private String wind;

	public void setCity(String city) {
		this.city = city;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public void setDayOrNight(String dayOrNight) {
		this.dayOrNight = dayOrNight;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setWindDir(String windDir) {
		this.windDir = windDir;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	@Override
	public String toString() {
		// Joins all eight fields with commas in declaration order; an unset field appears as
		// "null", so a report with only the city set prints the city followed by seven ",null"
		// parts.
		return city + "," + date + "," + weekDay + "," + dayOrNight + "," + weather + "," + temperature + ","
				+ windDir + "," + wind;
	}
}
