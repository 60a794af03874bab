package by.cyleza.marketplace.data.api

// Курс валюты за 1 CNY по коду: "CNY", "BYN", "RUB", "TJS"
typealias ExchangeRates = Map<String, Double>
