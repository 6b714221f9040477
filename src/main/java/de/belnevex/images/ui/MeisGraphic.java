package de.belnevex.images.ui;

/** Ankerklasse: die Icon-Bilder (image/icons/...) liegen im Klassenpfad neben dieser Klasse. */
public class MeisGraphic {
}
